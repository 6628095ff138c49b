/* Stand-in for CryptoPro's OID class (not served by any registry): an object identifier as its
 * arcs, built from the dotted form or from the arcs. */
package ru.CryptoPro.JCP.params;

import java.util.Arrays;

public class OID {
    public final int[] value;

    public OID(String dotted) {
        value = Arrays.stream(dotted.split("\\.")).mapToInt(Integer::parseInt).toArray();
    }

    public OID(int[] value) {
        this.value = value.clone();
    }
}
