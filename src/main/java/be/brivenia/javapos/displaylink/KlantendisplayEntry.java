/*
 * Describes one named screen element read from the configuration. Its type string is mapped to an
 * int code, and its settings are stored as string properties. The getter methods parse those
 * properties into positions, sizes and colors when drawing code asks for them.
 */
package be.brivenia.javapos.displaylink;

import java.awt.Color;
import java.util.HashMap;
import java.util.Map;

class KlantendisplayEntry
   {
       static final int ENTRY_TYPE_TEXT = 1;
       static final int ENTRY_TYPE_LINE = 2;
       static final int ENTRY_TYPE_RECTANGLE = 3;
       static final int ENTRY_TYPE_BORDER = 4;
       static final int ENTRY_TYPE_IMAGE = 5;

       static final String ENTRY_TEXT = "text";
       static final String ENTRY_LINE = "line";
       static final String ENTRY_RECTANGLE = "rectangle";
       static final String ENTRY_BORDER = "border";
       static final String ENTRY_IMAGE = "image";

       /**
        * Property values are always stored as Strings through addProperty, which is why the
        * getters can cast them directly.
        */
       private Map properties = new HashMap();
       private String name = null;
       private String type = null;
       private int typeInt = 0;


       KlantendisplayEntry(String name,String type)
       {
           this.name = name;
           this.type = type;
           // Type names match in any case. An unknown type string falls back to text.
           if (type.equalsIgnoreCase(ENTRY_TEXT)) typeInt = ENTRY_TYPE_TEXT;
           else if (type.equalsIgnoreCase(ENTRY_LINE)) typeInt = ENTRY_TYPE_LINE;
           else if (type.equalsIgnoreCase(ENTRY_RECTANGLE)) typeInt = ENTRY_TYPE_RECTANGLE;
           else if (type.equalsIgnoreCase(ENTRY_BORDER)) typeInt = ENTRY_TYPE_BORDER;
           else if (type.equalsIgnoreCase(ENTRY_IMAGE)) typeInt = ENTRY_TYPE_IMAGE;
           else typeInt = ENTRY_TYPE_TEXT;
       }

       String getName() { return name; }
       String getType() { return type; }
       public int getTypeAsInt() { return typeInt; }
       void addProperty(String property,String value) { properties.put(property,value); }
       boolean hasProperty(String property) { return properties.containsKey(property); }
       String getProperty(String property) { return(String)properties.get(property); }
       /**
        * The position, width and height getters have no default. A missing property passes null to
        * parseInt, and a non-numeric value also fails, so both throw NumberFormatException.
        */
       int getPropertyAsPosition(String property) { return Integer.parseInt((String)properties.get(property)); }
       public int getPropertyAsWidth(String property) { return Integer.parseInt((String)properties.get(property)); }
       public int getPropertyAsHeight(String property) { return Integer.parseInt((String)properties.get(property)); }
       Color getPropertyAsColor(String property)
       {
           try {
               String colorString = (String)properties.get(property);
               if (colorString == null) throw new Exception (name + "no property with name : "+property);
               // decode string like "255,255,255" or "255;255;255"
               int separatorPos2 = 0,separatorPos1;
               // Commas are used unless either comma search finds none at a position above 0. In
               // that case semicolons are used if one is found past the first character. For
               // "10;20;30" there is no comma, so separatorPos1 = 2 and separatorPos2 = 5, which
               // gives red 10, green 20 and blue 30.
               if (  (((separatorPos1 = colorString.indexOf(',')) <= 0) ||
                       ((separatorPos2 = colorString.lastIndexOf(',')) <=0)) &&
                       (separatorPos1 = colorString.indexOf(';')) > 0)
               {
                   separatorPos2 = colorString.lastIndexOf(';');
               }
               int red   = Integer.parseInt(colorString.substring(0,separatorPos1));
               int green = Integer.parseInt(colorString.substring(separatorPos1+1,separatorPos2));
               int blue  = Integer.parseInt(colorString.substring(separatorPos2+1));
               return new Color(red,green,blue);
           } catch (Exception ex) { System.out.println(new Exception().getStackTrace()[0].getMethodName()+"("+property+") : can not decode color for entry = "+name);return new Color(255,0,0); }
       }

       @Override
       public String toString()
       {
           return "Name= "+name+", Type="+type+", TypeInt="+typeInt+", Properties:"+properties;
       }
       Map getProperties() { return properties; }

   }
