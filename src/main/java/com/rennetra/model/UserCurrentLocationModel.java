/*
 * Holds a list of ResultModel entries with a status string for a current-location lookup; results
 * stays null until setResults is called, and both fields are returned as given.
 */
package com.rennetra.model;

import java.util.ArrayList;

public class UserCurrentLocationModel {
	private ArrayList<ResultModel> results;
	private String status;

	public ArrayList<ResultModel> getResults() {
		return results;
	}

	public String getStatus() {
		return status;
	}

	public void setResults(ArrayList<ResultModel> results) {
		this.results = results;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
