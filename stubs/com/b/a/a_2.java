// Stand-in for an outside crash-reporting service's reporter kit: reports nothing.
package com.b.a;

public class a_2 {
}
