package BravoDex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/** Writes CSV records, quoted where needed. */
public class CsvWriter {
    private final OutputStream output;

    public CsvWriter(OutputStream output) {
        this.output = output;
    }

    public void writeRecord(List<String> values) throws VaultException {
        List<String> fields = new ArrayList<>();
        for(String value : values) {
            String text = value == null ? "" : value;
            fields.add(text.matches("(?s).*[\",\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text);
        }
        try {
            output.write((String.join(",", fields) + "\r\n").getBytes(StandardCharsets.UTF_8));
            output.flush();
        } catch(IOException e) {
            throw ErrorFactory.create(262145, "{0}", e);
        }
    }
}
