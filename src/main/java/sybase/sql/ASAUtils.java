/*
 * Provides Java serialization to and from byte arrays, plus reflection helpers that render a class
 * as Java-like text. retrieveClassDescription joins the declaration, declared fields, constructors
 * and methods into one block. Each helper loads the class by name on its own. Constructor and
 * method lines share formatConstructorOrMethod, and type names go through retrieveTypename so that
 * arrays print as T[] rather than JVM descriptors.
 */
package sybase.sql;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Member;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;

public class ASAUtils
{
    /**
     * Serializes one object graph; every object reached must be Serializable, or writeObject
     * throws NotSerializableException. flush pushes buffered data into the byte array before it is
     * copied out.
     */
    public static byte[] toByteArray(Object poObj) throws IOException {
        ByteArrayOutputStream lo_bos = new ByteArrayOutputStream();               
        ObjectOutputStream lo_os = new ObjectOutputStream(lo_bos);
        lo_os.writeObject(poObj);
        lo_os.flush();
        return lo_bos.toByteArray();
    }
    
    /**
     * Inverse of toByteArray: reads exactly one object, and every class involved must be loadable
     * here or ClassNotFoundException is thrown.
     */
    public static Object fromByteArray(byte[] powBuffer) throws StreamCorruptedException, IOException, ClassNotFoundException {
        ByteArrayInputStream lo_bis = new ByteArrayInputStream(powBuffer);
        ObjectInputStream lo_in = new ObjectInputStream(lo_bis);
        return lo_in.readObject();
    }

    /**
     * Each helper calls Class.forName separately, so the class is resolved, and initialized on
     * first use, from its name. Output is the declaration, then a brace block holding
     * //Properties, //Constructors and //Methods sections indented four spaces.
     */
    public static String retrieveClassDescription(String psClsName) throws ClassNotFoundException  {
        String ls_offset = "    ";
        
        String ls_class_declr = retrieveDeclaration(psClsName);
        String ls_properties  = retrieveProperties(psClsName, ls_offset);
        String ls_constructors = retrieveConstructors(psClsName, ls_offset);
        String ls_methods = retrieveMethods(psClsName, ls_offset);
        
        StringBuffer ls_desription = new StringBuffer();
        
        ls_desription.append(ls_class_declr);
        ls_desription.append("\n");
        ls_desription.append("{\n");
        ls_desription.append(ls_offset);
        ls_desription.append("//Properties\n");
        ls_desription.append(ls_properties);
        ls_desription.append("\n");
        ls_desription.append(ls_offset);
        ls_desription.append("//Constructors\n");
        ls_desription.append(ls_constructors);
        ls_desription.append("\n");
        ls_desription.append(ls_offset);
        ls_desription.append("//Methods\n");
        ls_desription.append(ls_methods);
        ls_desription.append("\n}");
        
        return ls_desription.toString();
    }
    
    public static String retrieveDeclaration(String psClsName) throws ClassNotFoundException {
        Class lo_claz = Class.forName(psClsName);  
        StringBuffer lo_buffer = new StringBuffer();
        
        // For interfaces Modifier.toString already includes the word interface, as in public
        // abstract interface java.lang.Runnable, so no keyword is appended; neither branch lists
        // implemented interfaces.
        if (lo_claz.isInterface()) {
            if (lo_claz.getModifiers() != 0) {
                lo_buffer.append(Modifier.toString(lo_claz.getModifiers())); 
                lo_buffer.append(" ");
            }
            lo_buffer.append(lo_claz.getName());
        } 
        else {
            if (lo_claz.getModifiers() != 0) {
                lo_buffer.append(Modifier.toString(lo_claz.getModifiers())); 
                lo_buffer.append(" ");
            }
            // Class modifiers carry no class keyword, so it is added by hand.
            lo_buffer.append("class ");
            lo_buffer.append(lo_claz.getName());
            // For java.lang.Object getSuperclass returns null, so no extends clause is printed.
            if (lo_claz.getSuperclass() != null) {
                lo_buffer.append(" extends ");
                lo_buffer.append(lo_claz.getSuperclass().getName());
            }
        }
        
        return lo_buffer.toString();
    }
    
    public static String retrieveConstructors(String psClsName, String offset) throws ClassNotFoundException  {
        Class lo_claz                = Class.forName(psClsName) ;
        // Declared constructors include private ones but none inherited; each becomes one indented
        // line.
        Constructor[] lo_constructor = lo_claz.getDeclaredConstructors() ;
        StringBuffer messages        = new StringBuffer();
        
        for (int i=0; i<lo_constructor.length; i++) {
            messages.append(offset);
            messages.append(formatConstructorOrMethod(lo_constructor[i]));
            messages.append("\n");
        }
        return messages.toString();
    }

    public static String retrieveMethods(String psClsName, String offset) throws ClassNotFoundException  {
        Class lo_claz        = Class.forName(psClsName) ;
        // getDeclaredMethods lists only this class's own methods, in no guaranteed order, so
        // output order can vary between runs.
        Method[] lo_methods  = lo_claz.getDeclaredMethods() ;
        StringBuffer messages = new StringBuffer();
        
        for (int i=0; i<lo_methods.length; i++) {
            messages.append(offset);
            messages.append(formatConstructorOrMethod(lo_methods[i]));
            messages.append("\n");
        }
        return messages.toString();
    }
    
    public static String retrieveProperties(String psClsName, String offset) throws ClassNotFoundException  {
        Class lo_claz = Class.forName(psClsName);  
        // Each field prints as modifiers, type and name, for example private static final long
        // serialVersionUID; initial values are not shown.
        Field[] lo_field_list = lo_claz.getDeclaredFields(); 
        StringBuffer messages  = new StringBuffer();
     
        for (int i=0; i<lo_field_list.length; i++) {
            messages.append(offset);
            messages.append(retrieveModifiers(lo_field_list[i].getModifiers()));
            messages.append(retrieveTypename(lo_field_list[i].getType()));
            messages.append(" ");
            messages.append(lo_field_list[i].getName());
            messages.append(";\n");
        }
        
        return messages.toString() ; 
    }
     
    /**
     * Format a method or constructor.
     *
     * @param mc  the method/constructor to be formatted
     */
    private static String formatConstructorOrMethod(Member mc) {
         StringBuffer lo_buffer = new StringBuffer();
         Class lo_return_type = null;
         Class[] lo_types = null;
         Class[] lo_exceptions = null;

         // Anything that is not a Method is cast to Constructor, so a Field passed here would
         // throw ClassCastException; the callers in this class pass only methods and constructors.
         if (mc instanceof Method) {
             Method lo_m = (Method) mc;
             lo_return_type = lo_m.getReturnType() ;
             lo_types = lo_m.getParameterTypes() ;
             lo_exceptions = lo_m.getExceptionTypes();
         } else {
             Constructor lo_c = (Constructor) mc;
             lo_types = lo_c.getParameterTypes() ;
             lo_exceptions = lo_c.getExceptionTypes() ;
         }
         
         lo_buffer.append(retrieveModifiers(mc.getModifiers()));
         // Constructors leave the return type null and print none, and their name is the fully
         // qualified class name, giving lines such as public java.lang.String(byte[]); a method
         // prints like public static java.lang.Class forName(java.lang.String) throws
         // java.lang.ClassNotFoundException;
         lo_buffer.append(lo_return_type != null? retrieveTypename(lo_return_type) + " " : "");
         lo_buffer.append(mc.getName());
         lo_buffer.append("(" );
         
         for (int i=0; i<lo_types.length; i++) {
             if (i > 0) {
                 lo_buffer.append(", " );
             }
             
             Class lo_c = lo_types[i];
             lo_buffer.append(retrieveTypename(lo_c));
         }
         
         lo_buffer.append(")");

         if (lo_exceptions.length > 0) {
             lo_buffer.append(" throws ");
             
             for (int i=0; i<lo_exceptions.length; i++) {
                 if (i > 0) {
                     lo_buffer.append(", ");
                 }
                 
                 Class lo_c = lo_exceptions[i];
                 lo_buffer.append(retrieveTypename(lo_c));
             }
         }

         lo_buffer.append(";");

         return lo_buffer.toString();
    }


    /**
     * Translate a given type to its corresponding type name.
     *
     * @param type  the type to be translated
     */
    private static String retrieveTypename(Class type) {
         String ls_t = "";

         // Peels one array level per pass: int[][] appends [] twice and ends at int, giving
         // int[][] instead of the descriptor [[I.
         while (type.isArray()) {
             ls_t += "[]";
             type = type.getComponentType();
         }
         
         ls_t = type.getName() + ls_t;
         return ls_t;
    }
    
    /*
     * Return modifier list
     */
    private static String retrieveModifiers(int poModes) {
        // Zero modifiers give an empty string; otherwise a trailing space separates the list from
        // what follows, for example "private static final ".
        if (poModes == 0) {
            return "";
        }
        else {
            return Modifier.toString(poModes) + " ";
        }
    }
}
