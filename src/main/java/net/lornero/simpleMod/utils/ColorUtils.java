package net.lornero.simpleMod.utils;

import java.awt.Color;

/**
 * Hex conversions between java.awt.Color and strings. Null or empty input falls back to fixed
 * defaults instead of throwing.
 */
public class ColorUtils {

    /**
     * Konvertiert ein Color-Objekt (mit Alpha) in einen 8-stelligen Hex-Code (AARRGGBB).
     */
    public static String getHexFromColorWithAlpha(Color color) {
        // Null maps to fully transparent black. Alpha comes first, so opaque red gives #FFFF0000.
        if (color == null) return "#00000000";
        return String.format("#%02X%02X%02X%02X",
            color.getAlpha(),
            color.getRed(),
            color.getGreen(),
            color.getBlue());
    }

    public static String toHexString(Color color) {
        if (color == null) {
            // Unlike getHexFromColorWithAlpha, a null color yields null, and alpha is dropped from
            // the result.
            return null;
        }

        // Hole die RGB-Werte (0-255)
        int red = color.getRed();
        int green = color.getGreen();
        int blue = color.getBlue();

        // Konvertiere jeden Wert in einen 2-stelligen Hex-String.
        // Der Formatierer "%02X" erzwingt das Format:
        // %: Beginn des Formatierers
        // 0: Füllt den String links mit Nullen auf, wenn er kürzer als die Breite ist.
        // 2: Erzwingt eine minimale Breite von zwei Zeichen.
        // X: Formatiert den Wert als Großbuchstaben-Hexadezimalzahl.
        String redHex = String.format("%02X", red);
        String greenHex = String.format("%02X", green);
        String blueHex = String.format("%02X", blue);

        // Füge alles zusammen und füge das Präfix '#' hinzu
        return "#" + redHex + greenHex + blueHex;
    }


    /**
     * Normalisiert und erweitert einen Hex-String in das Format "#RRGGBB".
     * Unterstützt 3- und 6-stellige Hex-Strings; kürzere werden mit Nullen aufgefüllt,
     * längere auf 6 Stellen gekürzt.
     *
     */
    public static String normalizeHexColor(String hexColor) {
        if (hexColor == null || hexColor.isEmpty()) {
            return "#FFFFFF";
        }

        String hex = hexColor.startsWith("#") ? hexColor.substring(1) : hexColor;
        // Characters are not checked for hex digits here; decodeHexColor falls back to white when
        // decoding fails.
        hex = hex.toUpperCase();

        if (hex.isEmpty()) {
            return "#FFFFFF";
        }

        // Fall 1: 3-stelliger Hex-String (z.B. A0F -> #AA00FF)
        if (hex.length() == 3) {
            char r = hex.charAt(0);
            char g = hex.charAt(1);
            char b = hex.charAt(2);
            return "#" + r + r + g + g + b + b;
        }
        // Fall 2: 6-stelliger Hex-String (ideal)
        else if (hex.length() == 6) {
            return "#" + hex;
        }
        // Fall 3: 1, 2, 4 oder 5-stellige Zahl (Erweiterung)
        else if (hex.length() < 6) {
            // Bei weniger als 6 Stellen wird die Zahl rechts mit Nullen aufgefüllt
            while (hex.length() < 6) {
                // Padding is added on the right, so "F" becomes #F00000 and "12AB" becomes
                // #12AB00.
                hex += "0";
            }
            return "#" + hex;
        }
        // Fall 4: Mehr als 6 Stellen -> wird auf die ersten 6 gekürzt
        else if (hex.length() > 6) {
            // Hier wird der String auf 6 Stellen gekürzt
            return "#" + hex.substring(0, 6);
        }

        // Fallback, sollte nie erreicht werden
        return "#FFFFFF";
    }

    /**
     * Decodiert einen Hex-String unter Verwendung der normalizeHexColor-Methode.
     */
    public static Color decodeHexColor(String hexColor) {
        try {
            // Normalisiere auf das kanonische Format (nie null)
            String normalizedHex = normalizeHexColor(hexColor);

            // Verwende Color.decode(), das Strings im Format "#RRGGBB" zuverlässig verarbeiten kann
            return Color.decode(normalizedHex);

        } catch (NumberFormatException e) {
            // Der Fallback wird erreicht, wenn der String ungültige Zeichen enthält (z.B. #ZZZZZZ)
            return Color.WHITE;
        }
    }

    /**
     * Darkens a given color by a specified factor.
     *
     * @param originalColor Eine Farbe
     * @param factor Der Helligkeitsfaktor (0.0 = schwarz, 1.0 = Original), begrenzt auf 0.0 bis 1.0.
     */
    public static Color darkenColor(Color originalColor, float factor) {
        if (originalColor == null) return Color.BLACK;

        // Begrenze den Faktor auf einen sinnvollen Bereich, um Übersteuerung zu vermeiden
        factor = Math.max(0.0f, Math.min(1.0f, factor));

        // Rounding keeps each channel within 0-255: 255 * 0.5 = 127.5 rounds to 128. The new Color
        // is opaque, so the original alpha is lost.
        int r = Math.round(originalColor.getRed() * factor);
        int g = Math.round(originalColor.getGreen() * factor);
        int b = Math.round(originalColor.getBlue() * factor);

        // Keine Sicherheitsprüfung nötig, da die Farbwerte immer im 0-255 Bereich bleiben.
        return new Color(r, g, b);
    }
}
