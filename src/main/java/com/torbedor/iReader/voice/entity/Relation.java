package com.torbedor.iReader.voice.entity;

/** The audio book related to a text book: its id and type. */
public class Relation {
    public int id;
    public int type;
}
