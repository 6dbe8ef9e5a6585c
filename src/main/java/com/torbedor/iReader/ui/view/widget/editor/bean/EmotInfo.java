/*
 * Plain data holder for one emoji; reportEmotClick reads its name.
 */
package com.torbedor.iReader.ui.view.widget.editor.bean;

public class EmotInfo {
    public int id;
    public String name;
    public String sticker_str;
}
