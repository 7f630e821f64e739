package com.nornero.smartclass.model;

/**
 * A user's subscription: status is REQUEST, TRIAL, PAID or EXPIRE; installationDate is in epoch
 * milliseconds.
 */
public class Subscription {
    private int id;
    private int userId;
    private String phoneId;
    private double amount;
    private String status;
    private String reference;
    private long installationDate;

    public int getId() {
        return id;
    }

    public int getUserID() {
        return userId;
    }

    public String getPhoneId() {
        return phoneId;
    }

    public double getAmount() {
        return amount;
    }

    public String getStatus() {
        return status;
    }

    public String getReference() {
        return reference;
    }

    public long getInstallationDate() {
        return installationDate;
    }
}
