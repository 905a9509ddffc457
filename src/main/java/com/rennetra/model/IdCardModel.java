/*
 * Holds a message, a status code and cards as a list of lists of Card. Each Card has a name, an
 * id, a plan type, an android.media.Image, an image URL and a front flag.
 */
package com.rennetra.model;

import android.media.Image;

import java.util.ArrayList;

public class IdCardModel {

    private ArrayList<ArrayList<Card>> id_cards;
    private String message;
    private int status_code;

    public ArrayList<ArrayList<Card>> getId_cards() {
        return id_cards;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setId_cards(ArrayList<ArrayList<Card>> id_cards) {
        this.id_cards = id_cards;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    /**
     * Card is an inner class, not a static one, so each instance is tied to an enclosing
     * IdCardModel and is created with outer.new Card(). IdCardModelForStore.Card is the static
     * counterpart and holds its data as a String.
     */
    public class Card {

        private String name;
        private String id;
        private String planType;
        private Image data;
        private String imageUrl;
        /**
         * A boxed Boolean can be null, so testing it directly in an if unboxes it and throws
         * NullPointerException when it is unset.
         */
        private Boolean isFront;

        public Image getData() {
            return data;
        }

        public Boolean getFront() {
            return isFront;
        }

        public String getId() {
            return id;
        }

        public String getImageUrl() {
            return imageUrl;
        }

        public String getName() {
            return name;
        }

        public String getPlanType() {
            return planType;
        }

        public void setData(Image data) {
            this.data = data;
        }

        public void setFront(Boolean front) {
            isFront = front;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setImageUrl(String imageUrl) {
            this.imageUrl = imageUrl;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlanType(String planType) {
            this.planType = planType;
        }
    }
}
