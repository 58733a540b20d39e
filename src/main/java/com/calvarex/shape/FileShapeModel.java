/*
 * Loads a shape from a UTF-8 text asset: lines starting with V; become nodes, lines starting with
 * T; become triangles, and all other lines are skipped.
 */
package com.calvarex.shape;

import com.calvarex.atlas.Renderer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class FileShapeModel extends ShapeModel {
    public FileShapeModel(Renderer renderer, String name) throws IOException {
        BufferedReader bufferedReader = new BufferedReader(
            new InputStreamReader(renderer.openAsset(name), "UTF-8"), 1024);
        try {
            ArrayList nodes = new ArrayList();
            ArrayList triangles = new ArrayList();
            while (true) {
                // Node order in the file fixes the indices that triangle lines refer to, so V
                // lines must keep their sequence.
                String line = bufferedReader.readLine();
                if (line == null) {
                    break;
                }
                if (line.startsWith("V;")) {
                    nodes.add(new Node(line));
                } else if (line.startsWith("T;")) {
                    triangles.add(new Triangle(line));
                }
            }
            setNodes(nodes);
            setTriangles(triangles);
        } finally {
            bufferedReader.close();
        }
    }
}
