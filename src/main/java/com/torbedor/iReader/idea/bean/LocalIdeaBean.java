package com.torbedor.iReader.idea.bean;

/** The reader's own idea; style holds the time it was last edited. */
public class LocalIdeaBean extends IdeaBean {
    public long style;

    @Override
    public boolean isOrthersIdea() {
        return false;
    }
}
