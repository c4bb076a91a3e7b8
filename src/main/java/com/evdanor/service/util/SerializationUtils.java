/*
 * Converts objects to and from byte arrays, and isValid checks a class for serialization by
 * requiring both Serializable and its own serialVersionUID.
 */
package com.evdanor.service.util;

import java.io.Serializable;

/**
 * <p>The SerializationUtils class provides utilities for dealing with serializable objects</p>
 * <p>Wraps around <a href="https://docs.spring.io/spring-amqp/api/org/springframework/amqp/utils/SerializationUtils.html">Spring AMQP's SerializationUtils</a></p>
 */
public class SerializationUtils {

    public static byte[] serialize(Object object) {
        return org.springframework.amqp.utils.SerializationUtils.serialize(object);
    }

    public static Object deserialize(byte[] bytes) {
        return org.springframework.amqp.utils.SerializationUtils.deserialize(bytes);
    }

    public static boolean isValid(Class<?> cls) {
        try {
            // asSubclass throws ClassCastException when cls does not implement Serializable; for
            // example, Object.class returns false here.
            cls.asSubclass(Serializable.class);
        } catch (ClassCastException e) {
            return false;
        }
        return hasSerialVersionUID(cls);
    }

    static boolean hasSerialVersionUID(Class<?> cls) {
        try {
            // getDeclaredField sees only fields declared on cls itself, so a serialVersionUID
            // inherited from a superclass counts as missing.
            cls.getDeclaredField("serialVersionUID");
            return true;
        } catch (NoSuchFieldException ex) {
            return false;
        }
    }

}
