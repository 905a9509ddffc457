/*
 * Holds display data for one benefit card: logo and carrier text, colour code, logo and provider
 * links, group id, lists of icons, contact actions, commands, addresses and contacts, and any
 * broker contacts. Fields are public, and the constructor creates every list empty.
 */
package com.rennetra.model;

import java.util.ArrayList;
import java.util.List;

import app.adapters.BenefitsCardAdapter;

/**
 * YourBenefitModel class is used to hold yourbenefit data.
 */

public class YourBenefitModel {
    public String logoText;
    public ArrayList<Integer> icons;
    public ArrayList<BenefitsCardAdapter.ContactAction> actions;
    public ArrayList<String> commands;
    public int bottomCount;
    public boolean isBroker;
    public String carrierText;
    public String colorCode;
    public String logUrl;
    public String providerWebsite;
    public ArrayList<String> addressList;
    public ArrayList<String> contactList;
    public String groupId;


    public List<BrokerContactDetails> brokerDetails; //for broker plans


    /**
     * Creates all six lists empty, so callers can add entries at once without checking for null.
     */
    public YourBenefitModel(){
        this.brokerDetails = new ArrayList<>();
        this.icons = new ArrayList<>();
        this.actions = new ArrayList<>();
        this.commands = new ArrayList<>();
        this.addressList = new ArrayList<>();
        this.contactList = new ArrayList<>();

    }

    /**
     * Static nested class, so it can be created without an outer YourBenefitModel; its constructor
     * creates every list except contactIcons, which stays null until assigned.
     */
    public static class BrokerContactDetails {
        public String brokerName;
        public String brokerUrl;
        public String contactName;
        public List<Integer> contactIcons;
        public ArrayList<BenefitsCardAdapter.ContactAction> contactActions;
        public ArrayList<String> commands;
        public ArrayList<String> addressList;
        public ArrayList<String> contactList;

        public BrokerContactDetails() {
            this.contactActions = new ArrayList<>();
            this.commands = new ArrayList<>();
            this.addressList = new ArrayList<>();
            this.contactList = new ArrayList<>();
        }
    }
}
