package com.torbedor.iReader.idea.bean;

/** The reader's own idea on the passage positionS..positionE; style holds the time it was last edited. */
public class LocalIdeaBean extends IdeaBean {
    public long style;
    public String positionS;
    public String positionE;

    @Override
    public boolean isOrthersIdea() {
        return false;
    }
}
