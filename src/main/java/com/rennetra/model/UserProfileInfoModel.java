/*
 * Describes one provider and plan category entry in a user's profile: provider and category names
 * and ids, image URLs, an Android logo string and a list of plans. Each plan is a Plans object
 * with its own id, name, type, provider name, image URLs and document link. Both levels are
 * Serializable, so the whole tree can be passed as one object.
 */
package com.rennetra.model;

import java.io.Serializable;
import java.util.List;

public class UserProfileInfoModel implements Serializable {
	/**
	 * Non-static inner class, so every Plans instance holds a hidden reference to an enclosing
	 * UserProfileInfoModel; code outside this class must create one through an outer instance, as
	 * in outer.new Plans(), and serializing a Plans also writes that outer object.
	 */
	public class Plans implements Serializable{
		/**
		 * Has the same name as the outer image_urls field but holds a separate per-plan value.
		 */
		private String image_urls;
		private String plan_document_display_name;
		private String plan_document_url;
		private String plan_id;
		private String plan_name;
		private String plan_type;
		private String provider_name;

		public String getImage_urls() {
			return image_urls;
		}

		public String getPlan_document_display_name() {
			return plan_document_display_name;
		}

		public String getPlan_document_url() {
			return plan_document_url;
		}

		public String getPlan_id() {
			return plan_id;
		}

		public String getPlan_name() {
			return plan_name;
		}

		public String getPlan_type() {
			return plan_type;
		}

		public String getProvider_name() {
			return provider_name;
		}

		public void setImage_urls(String image_urls) {
			this.image_urls = image_urls;
		}

		public void setPlan_document_display_name(
				String plan_document_display_name) {
			this.plan_document_display_name = plan_document_display_name;
		}

		public void setPlan_document_url(String plan_document_url) {
			this.plan_document_url = plan_document_url;
		}

		public void setPlan_id(String plan_id) {
			this.plan_id = plan_id;
		}

		public void setPlan_name(String plan_name) {
			this.plan_name = plan_name;
		}

		public void setPlan_type(String plan_type) {
			this.plan_type = plan_type;
		}

		public void setProvider_name(String provider_name) {
			this.provider_name = provider_name;
		}
	}

	private String image_urls;
	private String plan_category;
	private String plan_category_id;
	private String plan_provider_id;
	private String plan_provider_name;

	/**
	 * Null until setPlans is called; the setter keeps the given list reference rather than a copy.
	 */
	private List<Plans> plans;

	private String provider_android_logo;
	public String getImage_urls() {
		return image_urls;
	}



	public String getPlan_category() {
		return plan_category;
	}

	public String getPlan_category_id() {
		return plan_category_id;
	}

	public String getPlan_provider_id() {
		return plan_provider_id;
	}

	public String getPlan_provider_name() {
		return plan_provider_name;
	}

	public List<Plans> getPlans() {
		return plans;
	}

	public String getProvider_android_logo() {
		return provider_android_logo;
	}

	public void setImage_urls(String image_urls) {
		this.image_urls = image_urls;
	}
	
	public void setPlan_category(String plan_category) {
		this.plan_category = plan_category;
	}

	public void setPlan_category_id(String plan_category_id) {
		this.plan_category_id = plan_category_id;
	}

	public void setPlan_provider_id(String plan_provider_id) {
		this.plan_provider_id = plan_provider_id;
	}


	public void setPlan_provider_name(String plan_provider_name) {
		this.plan_provider_name = plan_provider_name;
	}

	public void setPlans(List<Plans> plans) {
		this.plans = plans;
	}

	public void setProvider_android_logo(String provider_android_logo) {
		this.provider_android_logo = provider_android_logo;
	}

}
