/*
 * Writes a PersistentObject tree as text and parses it back. Objects appear in braces as
 * comma-separated name=value pairs; values are integers, escaped quoted strings, hex bytes in
 * angle brackets, nested objects, or bracketed arrays led by their length, and an object already
 * written appears as "@n". Saving numbers objects through the inherited hash table and counter,
 * loading numbers them by position in loaded, both at the point their bodies start. main converts
 * a file between this text form and the binary one.
 */
package org.calnomex.persist;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Vector;

import org.calnomex.io.FastInputStream;
import org.calnomex.io.FastOutputStream;
import org.calnomex.io.ScannerInputStream;
import org.calnomex.io.SyntaxError;

public class TextPersistentState extends PersistentState {

  Vector loaded = new Vector();
  
  /**
   * Turns the property object into its persistent form before writing it.
   */
  public void save(FastOutputStream out, PropertyObject obj) {
    save(out, freezeObject(obj));
  }
  
  /**
   * Writes a top-level object, or only its back reference if this state has already numbered it,
   * then ends the line.
   */
  public void save(FastOutputStream out, PersistentObject obj) {
    if (saveNeeded(out, obj, T_OBJECT)) saveObject(out, obj);
    out.println();
  }
  
  // Only objects are numbered; a repeated one is written as a back reference "@n".
  boolean saveNeeded(FastOutputStream out, Object obj, int type) {
    // Non-object values are never recorded, so names, strings and numbers are written in full
    // every time.
    if (type == T_OBJECT) {
      Integer i = (Integer) hash.get(obj);
      if (i != null) {
        out.print('@');
        out.print(i.intValue());
        return false;
      } else {
        // The number is taken before the body is written, so an object that contains itself is
        // written as "@n" at the inner point instead of recursing without end.
        hash.put(obj, new Integer(index++));
      }
    }
    return true;
  }
  
  /**
   * Starts each object on a new line; attributes are separated by commas, with none before the
   * first.
   */
  void saveObject(FastOutputStream out, PersistentObject obj)
  {
    out.println();
    out.print('{');
    for (int i = 0; i < obj.natts; i++) {
      PersistentAttribute att = obj.atts[i];
      if (i > 0) out.print(',');
      if (saveNeeded(out, att, T_ATTRIBUTE)) {
        if (saveNeeded(out, att.name, T_STRING)) out.print(att.name);
        out.print('=');
        if (saveNeeded(out, att.value, att.type))
          switch (att.type) {
          case T_INTEGER:
            out.print(((Long) att.value).longValue());
            break;
          case T_STRING:
            {
              String value = (String) att.value;
              out.print('"');
              int n = value.length();
              for (int j = 0; j < n; j++) {
                int ch = value.charAt(j);
                // Quotes, backslashes and common control characters get backslash escapes, keeping
                // the string on one line and inside its quotes.
                switch (ch) {
                case '"':
                  out.print("\\\"");
                  break;
                case '\'':
                  out.print("\\\'");
                  break;
                case '\\':
                  out.print("\\\\");
                  break;
                case '\n':
                  out.print("\\n");
                  break;
                case '\r':
                  out.print("\\r");
                  break;
                case '\f':
                  out.print("\\f");
                  break;
                case '\t':
                  out.print("\\t");
                  break;
                default:
                  if (ch < 0xFF) {
                    out.print((char) (ch & 0xFF));
                  } else {
                    String s = Integer.toHexString(ch);
                    out.print("\\u" + ("0000".substring(0, 4 - s.length())) + s);
                  }
                }
              }
              out.print('"');
            }
            break;
          case T_OBJECT:
            saveObject(out, (PersistentObject) att.value);
            break;
          // Each byte becomes two lowercase hex digits, high half first; the byte -1 masks to 255
          // and is written "ff".
          case T_BYTE_ARRAY:
            {
              byte[] data = (byte[]) att.value;
              out.print('<');
              for (int j = 0; j < data.length; j++) {
                int v = (data[j] & 0xFF);
                out.print(Character.forDigit(v >> 4 & 0x0F, 16));
                out.print(Character.forDigit(v >> 0 & 0x0F, 16));
              }
              out.print('>');
            }
            break;
          // Written as the length, then each element after a comma: a full object, "@n" for one
          // seen before, or "*" for null, with a line break after every 32nd element.
          case T_OBJECT_ARRAY:
            {
              PersistentObject[] arr = (PersistentObject[]) att.value;
              out.print('[');
              int n = arr.length;
              out.print(n);
              for (int j = 0; j < n; j++) {
                PersistentObject element = arr[j];
                out.print(',');
                if (element != null) {
                  if (saveNeeded(out, element, T_OBJECT)) saveObject(out, element);
                } else {
                  out.print("*");
                }
                if (j % 32 == 31) out.println();
              }
              out.print(']');
            }
            break;
          }
      }
    }
    out.print('}');
  }

  /**
   * Parses one object and converts it back with thawObject.
   */
  public Object loadObject(ScannerInputStream in) throws SyntaxError {
    return thawObject(loadPersistentObject(in));
  }
  
  public PersistentObject loadPersistentObject(ScannerInputStream in) throws SyntaxError {
    // A back reference: the number is taken from the current token before expect checks it, and
    // must name an object already in loaded.
    if (in.next('@')) {
      int index = (int) in.intValue;
      in.expect(ScannerInputStream.INTEGER);
      if (index < 0 || index >= loaded.size()) {
        in.error("reference out of range: " + index);
        return null;
      }
      return (PersistentObject) loaded.elementAt(index);
    } else if (in.tok == ScannerInputStream.IDENTIFIER && "null".equals(in.strValue)) {
      in.scan();
      return null;
    } else {
      // The object joins loaded before its attributes are parsed, matching the save order, so "@n"
      // references inside its own body find it.
      PersistentObject state = new PersistentObject(10);
      loaded.addElement(state);
      in.expect('{');
      // An empty "{}" yields an object with no attributes; otherwise the first attribute has no
      // comma before it.
      if (in.tok != '}') state.add(loadAttribute(in));
      while (in.next(',')) {
        state.add(loadAttribute(in));
      }
      in.expect('}');
      return state;
    }
  }
  
  PersistentAttribute loadAttribute(ScannerInputStream in) throws SyntaxError {
    String nm = in.strValue;
    // The name position may hold an "@n" reference instead of an identifier; the entry found in
    // loaded is either returned whole as an attribute or used as the name.
    if (in.next('@')) {
      int index = (int) in.intValue;
      in.expect(ScannerInputStream.INTEGER);
      if (index < 0 || index >= loaded.size()) {
        in.error("reference out of range: " + index);
        return null;
      }
      Object val = loaded.elementAt(index);
      if (val instanceof PersistentAttribute) {
        return (PersistentAttribute) val;
      } else {
        nm = (String) val;
      }
    } else {
      in.expect(ScannerInputStream.IDENTIFIER);
    }
    in.expect('=');
    PersistentAttribute attribute;
    switch (in.tok) {
    case ScannerInputStream.INTEGER:
      {
        long val = in.intValue;
        in.scan();
        attribute = new PersistentAttribute(nm, T_INTEGER, new Long(val));
      }
      break;
    case ScannerInputStream.STRING:
      {
        String val = in.strValue;
        in.scan();
        attribute = new PersistentAttribute(nm, T_STRING, val);
      }
      break;
    // Bytes are read by scanHexByte until it returns a negative value, then the closing '>' is
    // required.
    case '<':
      {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        int n = in.scanHexByte();
        while (n >= 0) {
          buf.write(n);
          n = in.scanHexByte();
        }
        in.expect('>');
        byte[] val = buf.toByteArray();
        in.scan();
        attribute = new PersistentAttribute(nm, T_BYTE_ARRAY, val);
      }
      break;
    // The declared length must fit in an int; '*' leaves a slot null, more elements than declared
    // is an error, and fewer leave trailing nulls, so "[3,{},*]" gives an object, null, null.
    case '[':
      {
        in.scan();
        long declared = in.intValue;
        in.expect(ScannerInputStream.INTEGER);
        if (declared < 0 || declared > Integer.MAX_VALUE) {
          in.error("invalid array length: " + declared);
          return null;
        }
        int len = (int) declared;
        PersistentObject[] objs = new PersistentObject[len];
        int i = 0;
        while (in.next(',')) {
          if (i >= len) {
            in.error("too many array elements: " + len);
            return null;
          }
		  if (!in.next('*')) objs[i] = loadPersistentObject(in);
          i++;  
        }
        in.expect(']');
        attribute = new PersistentAttribute(nm, T_OBJECT_ARRAY, objs);
      }
      break;
    case '{':
      {
        attribute = new PersistentAttribute(nm, T_OBJECT, loadPersistentObject(in));
      }
      break;
    // A value given as "@n" takes its attribute type from the class of the loaded entry; anything
    // not a Long, String, Object array or byte array is treated as an object.
    case '@':
      {
        in.scan();
        int index = (int) in.intValue;
        in.expect(ScannerInputStream.INTEGER);
        if (index < 0 || index >= loaded.size()) {
          in.error("reference out of range: " + index);
          return null;
        }
        Object obj = loaded.elementAt(index);
        if (obj instanceof Long) {
          attribute = new PersistentAttribute(nm, T_INTEGER, obj);
        } else if (obj instanceof String) {
          attribute = new PersistentAttribute(nm, T_STRING, obj);
        } else if (obj instanceof Object[]) {
          attribute = new PersistentAttribute(nm, T_OBJECT_ARRAY, obj);
        } else if (obj instanceof byte[]) {
          attribute = new PersistentAttribute(nm, T_BYTE_ARRAY, obj);
        } else {
          attribute = new PersistentAttribute(nm, T_OBJECT, obj);
        }
      }
      break;
    // Any other token is reported through in.error and the attribute comes back null.
    default:
      in.error("value expected: " + in.tok);
      return null;
    }
    return attribute;
  }

  /**
   * Takes a mode and two file names: "-encode" reads text and writes binary, "-decode" reads
   * binary and writes text, and any other mode does nothing; parse and I/O errors are printed, not
   * rethrown.
   */
  public static void main(String[] argv) {
    try {

      if (argv[0].equals("-encode")) {
        System.out.println("encoding... ");
        TextPersistentState state = new TextPersistentState();
        ScannerInputStream in = new ScannerInputStream(argv[1]);
        System.out.println("loading...");
        PersistentObject obj = state.loadPersistentObject(in);
        System.out.println("loaded from text");
        in.close();

        BinaryPersistentState binState = new BinaryPersistentState();
        FastOutputStream out = new FastOutputStream(argv[2]);
        System.out.println("saving...");
        binState.save(out, obj);
        System.out.println("saved to binary");
        out.close();
      } else if (argv[0].equals("-decode")) {
        System.out.println("decoding... ");
        BinaryPersistentState state = new BinaryPersistentState();
        FastInputStream in = new FastInputStream(argv[1]);
        System.out.println("loading...");
        PersistentObject obj = state.loadPersistentObject(in);
        System.out.println("loaded from binary");
        in.close();
        TextPersistentState txtState = new TextPersistentState();
        FastOutputStream out = new FastOutputStream(argv[2]);
        System.out.println("saving...");
        txtState.save(out, obj);
        System.out.println("saved to text");
        out.close();
      }

    } catch (SyntaxError e) {
      e.printStackTrace();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
