package ui.adapter;

/** Keeps the notes of the book the note list shows; handed to every row holder. */
public class NoteManager {
}
