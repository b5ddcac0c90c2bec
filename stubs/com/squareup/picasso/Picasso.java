package com.squareup.picasso;

/**
 * Stand-in for Picasso (com.squareup.picasso:picasso 2.71828): image loading by URL, without a
 * cache.
 */
public class Picasso {

    public enum LoadedFrom {
        MEMORY, DISK, NETWORK
    }

    private static final Picasso INSTANCE = new Picasso();

    public static Picasso get() {
        return INSTANCE;
    }

    public RequestCreator load(String path) {
        return new RequestCreator(path);
    }
}
