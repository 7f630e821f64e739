package com.nornero.smartclass.util;

public class Costants {
    /**
     * The backend's one address. The trailing slash keeps relative paths under api/ when resolved.
     * Each address reads a system property, so that a run can point it at another server.
     */
    public static final String BASE_URL = System.getProperty("smartclass.baseUrl", "https://backend.example/api/");
    public static final String PAYMENT_URL = System.getProperty("smartclass.paymentUrl", "https://fahamupay-faas.bfast.fahamutech.com/functions/pay/");
    public static final String CORONA_URL = System.getProperty("smartclass.coronaUrl", "https://nepalcorona.info/api/v1/data/");

    public static final String FILE_NAME = "SmartDarasa";
    public static final String FILE_NAME_OTHER = ".aNDROID";

}
