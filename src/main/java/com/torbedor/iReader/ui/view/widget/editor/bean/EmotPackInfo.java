/*
 * Plain data holder for an emoji pack's id, type and display size.
 */
package com.torbedor.iReader.ui.view.widget.editor.bean;

public class EmotPackInfo {
    public int id;
    public int type;
    public int show_width;
    public int show_height;
}
