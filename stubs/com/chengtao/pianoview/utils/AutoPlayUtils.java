// Part of a small replacement for the piano keyboard library: reads a tune from a plain text
// config, one note a line, as "<WHITE|BLACK> <octave> <position> <break ms>"; blank lines are
// skipped.
package com.chengtao.pianoview.utils;

import com.chengtao.pianoview.entity.AutoPlayEntity;
import com.chengtao.pianoview.entity.Piano;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

public class AutoPlayUtils {
    public static ArrayList<AutoPlayEntity> getAutoPlayEntityListByCustomConfigInputStream(InputStream inputStream)
            throws IOException {
        ArrayList<AutoPlayEntity> list = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8))) {
            String line;
            while ((line = reader.readLine()) != null) {
                if (line.trim().isEmpty()) {
                    continue;
                }
                String[] parts = line.trim().split("\\s+");
                try {
                    list.add(new AutoPlayEntity(Piano.PianoKeyType.valueOf(parts[0]), Integer.parseInt(parts[1]),
                            Integer.parseInt(parts[2]), Long.parseLong(parts[3])));
                } catch (RuntimeException e) {
                    throw new IOException("bad config line: " + line, e);
                }
            }
        }
        return list;
    }
}
