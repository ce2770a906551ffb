/*
 * CSV reader driven by a small quote state machine. Each call reads exactly one physical line, so
 * a quoted field cannot span lines: a line break inside quotes ends the row.
 */
package com.solnonia.hvat.csv;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.Reader;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads comma-separated rows one at a time. A field may be quoted with double quotes, and a quote
 * inside a quoted field is written twice.
 */
public class CsvReader {
    private final BufferedReader reader;

    public CsvReader(Reader reader) {
        this.reader = new BufferedReader(reader);
    }

    /**
     * Returns the next row's fields, or null at the end of the input.
     */
    public String[] readNext() throws IOException {
        String line = reader.readLine();
        if (line == null) return null;
        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;
        for (int i = 0; i < line.length(); i++) {
            char c = line.charAt(i);
            if (quoted) {
                // Inside quotes, two quotes in a row give one literal quote, so "a""b" reads as
                // a"b.
                if (c == '"' && i + 1 < line.length() && line.charAt(i + 1) == '"') {
                    field.append('"');
                    i++;
                } else if (c == '"') {
                    quoted = false;
                } else {
                    field.append(c);
                }
            } else if (c == '"') {
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        // The last field is always added, so an empty line yields one empty field and a, yields
        // two fields, a and an empty one.
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }
}
