/*
 * Mirrors IdCardModel's list-of-lists card layout, except that each Card keeps its data as a
 * String and has no image URL. Card is static here, so it can be built on its own.
 */
package com.rennetra.model;

import java.util.ArrayList;

public class IdCardModelForStore {

    private ArrayList<ArrayList<Card>> idCards;

    public ArrayList<ArrayList<Card>> getIdCards() {
        return idCards;
    }

    public void setIdCards(ArrayList<ArrayList<Card>> idCards) {
        this.idCards = idCards;
    }

    public static class Card {

        private String name;
        /**
         * The explicit null matches the default, so id stays null until setId is called.
         */
        private String id = null;
        private String planType;
        private String data;
        /**
         * This is boxed, so it stays null until set and needs a null check before unboxing.
         */
        private Boolean isFront;

        public String getData() {
            return data;
        }

        public Boolean getFront() {
            return isFront;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public String getPlanType() {
            return planType;
        }

        public void setData(String data) {
            this.data = data;
        }

        public void setFront(Boolean front) {
            isFront = front;
        }

        public void setId(String id) {
            this.id = id;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setPlanType(String planType) {
            this.planType = planType;
        }
    }
}
