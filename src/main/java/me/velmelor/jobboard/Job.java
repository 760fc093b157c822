/*
 * Plain holder for one board row (issuer name, description, price and row ID), which JobCommand
 * fills from the jobs table and reads back through the getters when listing.
 */
package me.velmelor.jobboard;

public class Job {
    String issuer;
    String description;
    int price;
    int id;

    public Job(String issuer, String description, int price, int id) {
        this.issuer = issuer;
        this.description = description;
        this.price = price;
        this.id = id;
    }

    public String getIssuer() {
        return issuer;
    }

    public String getDescription() {
        return description;
    }

    public int getPrice() {
        return price;
    }

    public int getId() {
        return id;
    }
}
