package com.torbedor.iReader.core.ebk3;

/** Hears of the chapter keys of a book arriving. */
public interface Ebk3Callback {
}
