/*
 * Loads a tile grid plus two lists of tile ids from a binary resource, then draws the part of the
 * grid inside the map's view and tells whether a cell's tile id is in either list. The constructor
 * reads everything and sets x and y to the grid's full pixel size. updateViewport turns the map's
 * view offset and clip size into the cell range and pixel shift that draw uses, so it must run
 * first. release drops the arrays, after which the map cannot be drawn or queried.
 */
package calriro;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Tile-grid map. width and height hold one tile's pixel size. The grid is indexed tiles[row][col],
 * with row below rows and col below columns.
 */
public final class TileMap extends SpriteInfo {
    /**
     * Tile ids stored row by row; 0 or below marks an empty cell and an id n above 0 is drawn with
     * tileImages[n - 1].
     */
    private short[][] tiles;
    private Image[] tileImages;
    private short[] solidIds;
    private short[] blockingIds;
    
    private int startRow, startCol;
    private int endRow, endCol;
    private int rowOffset, colOffset;
    /**
     * Pixels of the first visible tile that lie outside the view, subtracted from every drawn
     * tile's position.
     */
    private int pixelOffsetX, pixelOffsetY;

    public TileMap(String tilesPath, int tileWidth, int tileHeight, String mapPath) {
        if (this.tileImages == null) {
            this.tileImages = DrawUtil.loadTiles(tilesPath, tileWidth, tileHeight);
        }

        this.width = tileWidth;
        this.height = tileHeight;
        if (this.tiles == null) {
            InputStream input = this.getClass().getResourceAsStream(mapPath);
            DataInputStream stream = new DataInputStream(input);
            // The stream wrapper is built before this check; a missing resource prints a message
            // and throws NullPointerException.
            if (input == null) {
                System.out.println("路径名字为：" + mapPath + "的文件不存在！地图文件加载失败！");
                throw new NullPointerException();
            }

            // Map file: grid dimensions, tile grid, then the ids that stop tanks and those that
            // stop bullets.
            try {
                // DataInputStream reads big-endian ints and shorts, and the grid then follows row
                // by row with columns shorts per row.
                this.rows = stream.readInt();
                this.columns = stream.readInt();
                // Whole map in pixels: 20 columns of 16-px tiles give x = 320.
                this.x = this.columns * this.width;
                this.y = this.rows * this.height;
                this.tiles = new short[this.rows][this.columns];

                for (int row = 0; row < this.rows; ++row) {
                    for (int col = 0; col < this.columns; ++col) {
                        this.tiles[row][col] = stream.readShort();
                    }
                }

                int solidCount = stream.readInt();
                this.solidIds = new short[solidCount];

                for (int index = 0; index < solidCount; ++index) {
                    this.solidIds[index] = stream.readShort();
                }

                int blockingCount = stream.readInt();
                this.blockingIds = new short[blockingCount];

                for (int index = 0; index < blockingCount; ++index) {
                    this.blockingIds[index] = stream.readShort();
                }
            } catch (IOException e) {
                System.out.println("读取数据异常，加载地图失败！");
                // A short or broken file leaves tiles null and skips the rest, while the finally
                // block still closes both streams.
                this.tiles = null;
                return;
            } finally {
                try {
                    stream.close();
                    if (input != null) {
                        input.close();
                    }
                } catch (IOException e) {
                    System.out.println("数据输入流流异常关闭！");
                }

            }

        }
    }

    /**
     * Must run before draw whenever the view moves. With 16-px tiles, viewX = -40 and clipW = 176,
     * this gives pixelOffsetX = 8, startCol = 2 and endCol = 2 + 11 + 1 = 14, clamped to
     * columns - 1.
     * The extra 1 covers the partly shown tile at the far edge.
     */
    public final void updateViewport() {
        // Only the magnitude of the view offset is used, so viewX -40 and 40 select the same
        // columns.
        int vX = Math.abs(map.viewX);
        int vY = Math.abs(map.viewY);
        this.pixelOffsetX = vX % this.width;
        this.pixelOffsetY = vY % this.height;
        this.rowOffset = map.clipH / this.height;
        this.colOffset = map.clipW / this.width;
        this.startRow = vY / this.height;
        this.startCol = vX / this.width;
        this.endRow = this.startRow + this.rowOffset + 1;
        this.endCol = this.startCol + this.colOffset + 1;
        // Only the end cells are clamped; startRow and startCol are not, and if a start passes its
        // end the draw loops run zero times.
        if (this.endRow > this.rows - 1) {
            this.endRow = this.rows - 1;
        }

        if (this.endCol > this.columns - 1) {
            this.endCol = this.columns - 1;
        }

    }

    public final void draw(Graphics graphics) {
        // screenRow and screenCol count drawn cells from 0, so tiles are placed relative to clipX
        // and clipY rather than at absolute map positions.
        int screenRow = 0;

        for (int row = this.startRow; row <= this.endRow; ++row) {
            int screenCol = 0;

            for (int col = this.startCol; col <= this.endCol; ++col) {
                if (this.tiles[row][col] > 0) {
                    // Example: id 3 draws tileImages[2], and with pixelOffsetX 8 the first column
                    // lands at clipX - 8; MIDP Graphics treats anchor 0 as top-left.
                    graphics.drawImage(this.tileImages[this.tiles[row][col] - 1],
                            screenCol * this.width - this.pixelOffsetX + map.clipX,
                            screenRow * this.height - this.pixelOffsetY + map.clipY, 0);
                }

                ++screenCol;
            }

            ++screenRow;
        }

    }

    /**
     * There is no bounds check here: row must be below rows and col below columns.
     */
    public final boolean isSolid(int row, int col) {
        for (int index = 0; index < this.solidIds.length; ++index) {
            if (this.tiles[row][col] == this.solidIds[index]) {
                return true;
            }
        }

        return false;
    }

    /**
     * Same linear scan as isSolid over the bullet-stopping ids; an empty list always answers false
     * and duplicate ids do no harm.
     */
    public final boolean isBlocking(int row, int col) {
        for (int index = 0; index < this.blockingIds.length; ++index) {
            if (this.tiles[row][col] == this.blockingIds[index]) {
                return true;
            }
        }

        return false;
    }

    /**
     * After this, draw, isSolid and isBlocking throw NullPointerException.
     */
    public final void release() {
        this.tiles = null;
        this.tileImages = null;
        this.solidIds = null;
        this.blockingIds = null;
    }
}
