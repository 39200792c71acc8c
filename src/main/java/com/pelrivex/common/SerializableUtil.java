/*
 * Converts serializable objects and lists to Base64 text and back using Java object serialization.
 * Encoding writes the object to a byte array and Base64-encodes it; decoding reverses those steps.
 * A string can be read back only where the classes it names are present.
 */
package com.pelrivex.common;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

@SuppressWarnings("unchecked")
public class SerializableUtil {

    public static <E> String list2String(List<E> list) throws IOException{
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(list);
        byte[] bytes = baos.toByteArray();
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline, and decoding with
        // DEFAULT accepts that layout.
        String string = new String(Base64.encode(bytes,Base64.DEFAULT));
        oos.close();
        return string;
    }

    public static String obj2Str(Object obj)throws IOException{
        // Null becomes an empty string rather than an encoded null. str2Obj on that empty string
        // throws in the ObjectInputStream constructor, because the stream has no header.
        if (obj == null) {
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);
        oos.writeObject(obj);
        byte[] bytes = baos.toByteArray();
        String string = new String(Base64.encode(bytes,Base64.DEFAULT));
        oos.close();
        return string;

    }

    public static Object str2Obj(String string) throws StreamCorruptedException, IOException{
        byte[] bytes = Base64.decode(string.getBytes(),Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        try {
            return ois.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static <E> List<E> string2List(String string) throws StreamCorruptedException, IOException{
        byte[] bytes = Base64.decode(string.getBytes(),Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        List<E> list = null;
        try {
            // The cast checks only that the object is a List: element types are not verified, and
            // a non-List object throws ClassCastException here.
            list = (List<E>) ois.readObject();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return list;
    }

}
