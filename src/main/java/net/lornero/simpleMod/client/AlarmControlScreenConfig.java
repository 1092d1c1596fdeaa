/*
 * Supplies layout and colour settings for an alarm control screen, read once from a JSON resource
 * in the asterionalarms namespace and cached in a single instance. getInstance triggers load,
 * which reads the file as UTF-8, parses it with Gson and maps it through parseFromJson and
 * parseElement into plain ScreenData objects. Any exception during loading swaps in the hard-coded
 * layout from createDefault. Colours stay as hex strings until a caller converts them with
 * parseColor.
 */
package net.lornero.simpleMod.client;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import net.lornero.simpleMod.AlarmsMod;
import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;

public class AlarmControlScreenConfig {
    /**
     * Holds the cached configuration; it stays null until the first getInstance call.
     */
    private static AlarmControlScreenConfig instance;
    private ScreenData screen;
    
    private AlarmControlScreenConfig() {
    }
    
    /**
     * Builds the shared instance on the first call, and later calls return that same object. A
     * default-filled instance from a failed load is kept too, since nothing resets instance.
     */
    public static AlarmControlScreenConfig getInstance() {
        if (instance == null) {
            instance = load();
        }
        return instance;
    }
    
    private static AlarmControlScreenConfig load() {
        try {
            ResourceLocation configLocation = new ResourceLocation("asterionalarms", "ui/alarm_control_screen.json");
            // orElseThrow turns a missing resource into an exception, so an absent file takes the
            // same default path as malformed JSON.
            Resource resource = Minecraft.m_91087_().m_91098_().m_213713_(configLocation).orElseThrow();
            InputStream stream = resource.m_215507_();
            String jsonContent = new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            stream.close();
            
            JsonElement json = JsonParser.parseString(jsonContent);
            ScreenData data = parseFromJson(json);
            AlarmControlScreenConfig config = new AlarmControlScreenConfig();
            config.screen = data;
            return config;
        } catch (Exception e) {
            // The fallback replaces everything: a partly parsed file is discarded, not merged with
            // the defaults.
            AlarmsMod.LOGGER.warn("Failed to load AlarmControlScreen config, using defaults", e);
            return createDefault();
        }
    }
    
    /**
     * A top-level section that is absent leaves the matching ScreenData field null, so callers
     * must null-check screen, background and elements when a file omits them.
     */
    private static ScreenData parseFromJson(JsonElement json) {
        ScreenData data = new ScreenData();
        JsonObject root = json.getAsJsonObject();
        
        if (root.has("screen")) {
            JsonObject screenObj = root.getAsJsonObject("screen");
            data.screen = new Screen();
            // Width and height are read without has checks, so a screen object missing either key
            // throws, and load then returns the full defaults.
            data.screen.width = screenObj.get("width").getAsInt();
            data.screen.height = screenObj.get("height").getAsInt();
        }
        
        // As with screen, all three colour keys are required once the background section exists; a
        // missing one throws and triggers the defaults.
        if (root.has("background")) {
            JsonObject bgObj = root.getAsJsonObject("background");
            data.background = new Background();
            data.background.color = bgObj.get("color").getAsString();
            data.background.borderDark = bgObj.get("borderDark").getAsString();
            data.background.borderBlack = bgObj.get("borderBlack").getAsString();
        }
        
        if (root.has("elements")) {
            JsonObject elementsObj = root.getAsJsonObject("elements");
            data.elements = new Elements();
            
            // Each element is optional. An absent key leaves that Elements field null rather than
            // holding a blank Element.
            if (elementsObj.has("alarmNameLabel")) {
                data.elements.alarmNameLabel = parseElement(elementsObj.getAsJsonObject("alarmNameLabel"));
            }
            
            if (elementsObj.has("alarmNameField")) {
                data.elements.alarmNameField = parseElement(elementsObj.getAsJsonObject("alarmNameField"));
            }
            
            if (elementsObj.has("flashSpeedLabel")) {
                data.elements.flashSpeedLabel = parseElement(elementsObj.getAsJsonObject("flashSpeedLabel"));
            }
            
            if (elementsObj.has("flashSpeedField")) {
                data.elements.flashSpeedField = parseElement(elementsObj.getAsJsonObject("flashSpeedField"));
            }
            
            if (elementsObj.has("updateButton")) {
                data.elements.updateButton = parseElement(elementsObj.getAsJsonObject("updateButton"));
            }
        }
        
        return data;
    }
    
    /**
     * Copies only the keys that are present. Missing numeric keys stay 0 and missing strings stay
     * null, so a label with only x and text ends up with width 0 and color null.
     */
    private static Element parseElement(JsonObject obj) {
        Element element = new Element();
        if (obj.has("x")) element.x = obj.get("x").getAsInt();
        if (obj.has("y")) element.y = obj.get("y").getAsInt();
        if (obj.has("width")) element.width = obj.get("width").getAsInt();
        if (obj.has("height")) element.height = obj.get("height").getAsInt();
        if (obj.has("text")) element.text = obj.get("text").getAsString();
        if (obj.has("color")) element.color = obj.get("color").getAsString();
        if (obj.has("maxLength")) element.maxLength = obj.get("maxLength").getAsInt();
        if (obj.has("placeholder")) element.placeholder = obj.get("placeholder").getAsString();
        return element;
    }
    
    /**
     * Builds the fallback layout for a 200 by 200 screen, stacking every element down the left
     * edge at x 10.
     */
    private static AlarmControlScreenConfig createDefault() {
        AlarmControlScreenConfig config = new AlarmControlScreenConfig();
        ScreenData data = new ScreenData();
        
        data.screen = new Screen();
        data.screen.width = 200;
        data.screen.height = 200;
        
        data.background = new Background();
        data.background.color = "0xFF4A4A4A";
        data.background.borderDark = "0xFF2A2A2A";
        data.background.borderBlack = "0xFF000000";
        
        data.elements = new Elements();
        
        data.elements.alarmNameLabel = new Element();
        data.elements.alarmNameLabel.x = 10;
        data.elements.alarmNameLabel.y = 25;
        data.elements.alarmNameLabel.text = "Alarm Name";
        data.elements.alarmNameLabel.color = "0xFFFFFFFF";
        
        // Only the two input fields set maxLength here; the labels and the button leave it at 0.
        data.elements.alarmNameField = new Element();
        data.elements.alarmNameField.x = 10;
        data.elements.alarmNameField.y = 38;
        data.elements.alarmNameField.width = 180;
        data.elements.alarmNameField.height = 18;
        data.elements.alarmNameField.maxLength = 32;
        data.elements.alarmNameField.placeholder = "Alarm Name";
        
        data.elements.flashSpeedLabel = new Element();
        data.elements.flashSpeedLabel.x = 10;
        data.elements.flashSpeedLabel.y = 60;
        data.elements.flashSpeedLabel.text = "Flash Speed (0-5)";
        data.elements.flashSpeedLabel.color = "0xFFFFFFFF";
        
        // The flash speed field gets no placeholder, so that value stays null like any other unset
        // string.
        data.elements.flashSpeedField = new Element();
        data.elements.flashSpeedField.x = 10;
        data.elements.flashSpeedField.y = 73;
        data.elements.flashSpeedField.width = 180;
        data.elements.flashSpeedField.height = 18;
        data.elements.flashSpeedField.maxLength = 10;
        
        data.elements.updateButton = new Element();
        data.elements.updateButton.x = 10;
        data.elements.updateButton.y = 95;
        data.elements.updateButton.width = 180;
        data.elements.updateButton.height = 20;
        data.elements.updateButton.text = "Update";
        
        config.screen = data;
        return config;
    }
    
    public ScreenData getScreenData() {
        return screen;
    }
    
    /**
     * Accepts hex with or without a 0x or 0X prefix. It parses through long so that eight-digit
     * ARGB values above the int range don't overflow the parse, and the cast then keeps the low 32
     * bits. For "0xFF000000", the digits FF000000 give 4278190080, which becomes -16777216 as an
     * int. Non-hex text throws NumberFormatException.
     */
    public int parseColor(String colorStr) {
        if (colorStr.startsWith("0x") || colorStr.startsWith("0X")) {
            return (int) Long.parseLong(colorStr.substring(2), 16);
        } else {
            return (int) Long.parseLong(colorStr, 16);
        }
    }
    
    /**
     * Mutable holder filled either from JSON or by createDefault. getScreenData returns this same
     * object, so a caller's changes are seen by every later call.
     */
    public static class ScreenData {
        public Screen screen;
        public Background background;
        public Elements elements;
    }
    
    public static class Screen {
        public int width;
        public int height;
    }
    
    public static class Background {
        public String color;
        public String borderDark;
        public String borderBlack;
    }
    
    public static class Elements {
        public Element alarmNameLabel;
        public Element alarmNameField;
        public Element flashSpeedLabel;
        public Element flashSpeedField;
        public Element updateButton;
    }
    
    /**
     * Shared shape for labels, fields and the button, each of which uses only some of these
     * fields. In the defaults, labels set text and color, while fields set size, maxLength and
     * sometimes placeholder.
     */
    public static class Element {
        public int x;
        public int y;
        public int width;
        public int height;
        public String text;
        public String color;
        public int maxLength;
        public String placeholder;
    }
}
