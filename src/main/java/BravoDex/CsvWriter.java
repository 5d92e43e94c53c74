/*
 * Writes each record as one UTF-8 line ended by CRLF and flushes it at once, turning any I/O
 * failure into code 262145.
 */
package BravoDex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

/** Writes CSV records, quoted where needed. */
public record CsvWriter(OutputStream output) {
    public void writeRecord(List<String> values) throws VaultException {
        // Null values become empty fields; a value holding a quote, comma, CR or LF is wrapped in
        // quotes with inner quotes doubled, so a"b becomes "a""b".
        String record = values.stream().map(value -> Objects.toString(value, ""))
                .map(text -> text.matches("(?s).*[\",\r\n].*") ? "\"" + text.replace("\"", "\"\"") + "\"" : text).collect(Collectors.joining(","));
        try {
            output.write((record + "\r\n").getBytes(StandardCharsets.UTF_8));
            output.flush();
        } catch(IOException e) {
            throw ErrorFactory.create(262145, "{0}", e);
        }
    }
}
