/*
 * Holds leaderboard entries as EmployeeActivityDetails, along with an integer status and a
 * challenge value.
 */
package com.rennetra.model;

import java.util.ArrayList;

public class WellnessLeaderboardModel {
	private ArrayList<EmployeeActivityDetails> data;
	/**
	 * challenge is set to 0 explicitly, the same default that status gets as an int field.
	 */
	private int status,challenge=0;
	
	public int getChallenge() {
		return challenge;
	}


	public ArrayList<EmployeeActivityDetails> getData() {
		return data;
	}


	public int getStatus() {
		return status;
	}


	public void setChallenge(int challenge) {
		this.challenge = challenge;
	}


	public void setData(ArrayList<EmployeeActivityDetails> data) {
		this.data = data;
	}


	public void setStatus(int status) {
		this.status = status;
	}

}
