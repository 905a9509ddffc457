/*
 * Holds a list of ID card entries, each with an id, a name and a list of image details that pair a
 * URL with a front flag. Both nested classes are static, so they can be created without an outer
 * IdCardDBModel.
 */
package com.rennetra.model;

import java.util.ArrayList;

public class IdCardDBModel {

    private ArrayList<IdCards> id_cards;

    /**
     * The accessors are named getIdCards and setIdCards while the field is id_cards. A field-based
     * mapper such as Gson uses the field name, not these methods.
     */
    public ArrayList<IdCards> getIdCards() {
        return id_cards;
    }

    public void setIdCards(ArrayList<IdCards> id_cards) {
        this.id_cards = id_cards;
    }

    public static class IdCardDetails {

        /**
         * This is a primitive, so it reads false when never set. Its getter is isFront() and its
         * setter is setFront().
         */
        private boolean isFront;
        private String imageUrl;

        public String getImageUrl() {
            return imageUrl;
        }

        public boolean isFront() {
            return isFront;
        }

        public void setFront(boolean isFront) {
            this.isFront = isFront;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }
    }

    public static class IdCards {

        private String id;
        private String name;
        private ArrayList<IdCardDetails> card_details;

        public ArrayList<IdCardDetails> getCard_details() {
            return card_details;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public void setCard_details(ArrayList<IdCardDetails> card_details) {
            this.card_details = card_details;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}
