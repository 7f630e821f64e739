package com.nornero.smartclass.util;

public class Costants {
    /**
     * The trailing slash keeps relative paths under api/ when resolved.
     */
    public static final String BASE_URL = "https://backend.example/api/";

    public static final String FILE_NAME = "SmartDarasa";
    public static final String FILE_NAME_OTHER = ".aNDROID";

}
