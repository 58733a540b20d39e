/*
 * Three short node indices forming one triangle, given directly or parsed from a T;a;b;c line
 * where part 0 is the tag.
 */
package com.calvarex.shape;

public final class Triangle {
    final short first;
    final short second;
    final short third;

    Triangle(String line) {
        String[] lines = line.split(";");
        first = Short.parseShort(lines[1]);
        second = Short.parseShort(lines[2]);
        third = Short.parseShort(lines[3]);
    }

    public Triangle(short a, short b, short c) {
        first = a;
        second = b;
        third = c;
    }

}
