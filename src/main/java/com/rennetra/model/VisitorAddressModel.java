package com.rennetra.model;

/**
 * Part of a reply that the app keeps but does not read.
 */
public class VisitorAddressModel {
}
