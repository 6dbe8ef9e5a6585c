package com.torbedor.iReader.read.Core.Class;

/** The reading state the reader keeps between screens. */
public class ReadState {
}
