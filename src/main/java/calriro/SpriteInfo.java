/*
 * Plain data holder: position, size, row and column counts, and a Camera.
 */
package calriro;

public class SpriteInfo {
    int x;
    int y;
    int width;
    int height;
    int rows;
    int columns;
    Camera map;
}
