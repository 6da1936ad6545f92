/*
 * Checks that a Gson instance with ListDeserializerDoubleAsIntFix registered for List gives Long
 * for whole JSON numbers (3.0 included) and Double for the rest, keeps strings, booleans and
 * nulls, and does the same inside nested maps and lists.
 */
package com.belrovex.kds.utils;

import static org.junit.Assert.assertEquals;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.junit.Test;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ListDeserializerDoubleAsIntFixTest {

    @Test
    public void wholeNumbersComeBackAsLongOthersAsDoubleAndNestingIsRebuilt() {
        Gson gson = new GsonBuilder().registerTypeAdapter(List.class, new ListDeserializerDoubleAsIntFix()).create();
        List<?> list = gson.fromJson("[3, 3.0, 2.5, \"x\", true, null, {\"a\": 4.0, \"b\": [5, 6.5]}]", List.class);
        assertEquals(Arrays.asList(3L, 3L, 2.5, "x", true, null), list.subList(0, 6));
        Map<?, ?> map = (Map<?, ?>) list.get(6);
        assertEquals(4L, map.get("a"));
        assertEquals(Arrays.asList(5L, 6.5), map.get("b"));
    }
}
