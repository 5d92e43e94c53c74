/*
 * Writes bulk rows as CSV records: writeHeader emits the header's column names, and writeRow emits
 * the current row of the row set with one column left out and date values reformatted.
 */
package BravoDex;

import java.sql.Types;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.IntStream;

/** Writes bulk rows as CSV. */
public class CsvSerializer {
    public static void writeHeader(CsvWriter writer, ResultHeader header, String objectName) throws VaultException {
        writer.writeRecord(IntStream.range(0, header.size()).mapToObj(i -> header.get(i).getName()).toList());
    }

    public static void writeRow(CsvWriter writer, ResultRows rows, ResultHeader header, int skipIndex, String objectName) throws VaultException {
        List<String> values = new ArrayList<>();
        // i walks the row's columns while column walks the header, which has no entry for
        // skipIndex; with skipIndex 1 and three row columns, row columns 0 and 2 map to header
        // columns 0 and 1.
        for(int i = 0, column = 0; i < rows.getColumnNames().length; i++) {
            if(i == skipIndex) continue;
            String value = rows.getString(i);
            int type = header.get(column++).type();
            // Only non-empty DATE and TIMESTAMP values are reformatted, with TIMESTAMP passing
            // true to formatDate.
            if(!Util.isNullOrEmpty(value) && (type == Types.DATE || type == Types.TIMESTAMP))
                value = VaultBulkOperation.formatDate(value, type == Types.TIMESTAMP);
            values.add(value);
        }
        writer.writeRecord(values);
    }
}
