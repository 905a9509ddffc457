/*
 * Models a doctor search result: a message, a status code, a MetaModel and a list of
 * DoctorSearchDataModel entries, with inner classes for each doctor's profile, practices, ratings
 * and specialties. DoctorSearchDataModel is Comparable by the distance of its first practice, so
 * sorting the data list puts the nearest doctors first and those without practices last. All
 * nested classes are non-static inner classes, so each instance made with new needs an enclosing
 * DoctorSearchModel. No getter here substitutes empty lists, so unset lists come back null.
 */
package com.rennetra.model;

import java.util.List;

public class DoctorSearchModel {

    private String message;
    private MetaModel meta;
    /**
     * Sorting this list with Collections.sort uses DoctorSearchDataModel.compareTo; getData
     * returns the held list, so sorting it reorders the model's own data.
     */
    private List<DoctorSearchDataModel> data;
    private int status_code;

    public MetaModel getMeta() {
        return meta;
    }

    public List<DoctorSearchDataModel> getData() {
        return data;
    }

    public String getMessage() {
        return message;
    }

    public int getStatus_code() {
        return status_code;
    }

    public void setMeta(MetaModel meta) {
        this.meta = meta;
    }

    public void setData(List<DoctorSearchDataModel> data) {
        this.data = data;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatus_code(int status_code) {
        this.status_code = status_code;
    }

    /**
     * Implements the raw Comparable type, so compareTo takes Object and the compiler does not
     * check the argument type; a sort mixing in other types fails only at run time.
     */
    public class DoctorSearchDataModel implements Comparable {
        private String uid;
        private ProfileModel profile;
        /**
         * May be null; compareTo relies on null here to push the doctor to the end of a sort.
         */
        private List<PracticeModel> practices;
        private List<RatingModel> ratings;
        private List<SpecialitiesModel> specialties;
        private String attribution_url;

        public String getUid() {
            return uid;
        }

        public ProfileModel getProfile() {
            return profile;
        }

        public List<PracticeModel> getPractices() {
            return practices;
        }

        public List<RatingModel> getRatings() {
            return ratings;
        }

        public List<SpecialitiesModel> getSpecialties() {
            return specialties;
        }

        public String getAttribution_url() {
            return attribution_url;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setProfile(ProfileModel profile) {
            this.profile = profile;
        }

        public void setPractices(List<PracticeModel> practices) {
            this.practices = practices;
        }

        public void setRatings(List<RatingModel> ratings) {
            this.ratings = ratings;
        }

        public void setSpecialties(List<SpecialitiesModel> specialties) {
            this.specialties = specialties;
        }

        public void setAttribution_url(String attribution_url) {
            this.attribution_url = attribution_url;
        }

        // Orders doctors by the distance of their first practice.
        @Override
        public int compareTo(Object o) {
            // The argument is cast directly, so comparing against any other type throws
            // ClassCastException. A practices list that is present must not be empty; doctors
            // without a first practice sort after those with one.
            PracticeModel otherPractice = firstPractice((DoctorSearchDataModel) o);
            // Both lookups run before the null check so the branch below can tell all four null
            // and non-null combinations apart.
            PracticeModel thisPractice = firstPractice(this);
            // Traced: this with no practice against other with one gives 1, placing this later;
            // the reverse gives -1; both missing gives 0, so a stable sort such as
            // Collections.sort leaves those doctors in their input order.
            if (thisPractice == null || otherPractice == null)
                return thisPractice == null ? (otherPractice == null ? 0 : 1) : -1;
            // Smaller distance sorts first: this at 2.5 and other at 4.0 fails the greater-than
            // test, passes the less-than test and returns -1, so this comes earlier. Equal
            // distances, including two practices whose distance was never set and so read 0.0,
            // fall through to 0.
            if (thisPractice.getDistance() > otherPractice.getDistance())
                return 1;
            else if (thisPractice.getDistance() < otherPractice.getDistance())
                return -1;
            return 0;
        }

        /**
         * Reads only the head of the list, so a doctor is ranked by whichever practice the list
         * holds first, not by the nearest of its practices.
         */
        private PracticeModel firstPractice(DoctorSearchDataModel doctor) {
            return doctor.getPractices() == null ? null : doctor.getPractices().get(0);
        }
    }

    /**
     * Holds figures and labels that come with the search: four int fields that read 0 when unset,
     * item and data type strings, and a list of strings under ignored_query_parameters.
     */
    public class MetaModel {

        private int limit;
        private int total;
        private int skip;
        private int count;
        private String item_type;
        private String data_type;
        /**
         * Null when unset; no getter here swaps in an empty list.
         */
        private List<String> ignored_query_parameters;

        public int getLimit() {
            return limit;
        }

        public int getTotal() {
            return total;
        }

        public int getSkip() {
            return skip;
        }

        public int getCount() {
            return count;
        }

        public String getItem_type() {
            return item_type;
        }

        public String getData_type() {
            return data_type;
        }

        public List<String> getIgnored_query_parameters() {
            return ignored_query_parameters;
        }

        public void setLimit(int limit) {
            this.limit = limit;
        }

        public void setTotal(int total) {
            this.total = total;
        }

        public void setSkip(int skip) {
            this.skip = skip;
        }

        public void setCount(int count) {
            this.count = count;
        }

        public void setItem_type(String item_type) {
            this.item_type = item_type;
        }

        public void setData_type(String data_type) {
            this.data_type = data_type;
        }

        public void setIgnored_query_parameters(List<String> ignored_query_parameters) {
            this.ignored_query_parameters = ignored_query_parameters;
        }
    }

    /**
     * Carries a doctor's name parts, gender, slug, image URL and languages, each null until set;
     * DoctorDataModel uses this same class for its profile.
     */
    public class ProfileModel {

        private String title;
        private String first_name;
        private String middle_name;
        private String last_name;
        private String gender;
        private String slug;
        private String image_url;
        private List<LanguageModel> languages;

        public String getTitle() {
            return title;
        }

        public String getFirst_name() {
            return first_name;
        }

        public String getMiddle_name() {
            return middle_name;
        }

        public String getLast_name() {
            return last_name;
        }

        public String getGender() {
            return gender;
        }

        public String getSlug() {
            return slug;
        }

        public String getImage_url() {
            return image_url;
        }

        public List<LanguageModel> getLanguages() {
            return languages;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public void setFirst_name(String first_name) {
            this.first_name = first_name;
        }

        public void setMiddle_name(String middle_name) {
            this.middle_name = middle_name;
        }

        public void setLast_name(String last_name) {
            this.last_name = last_name;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setSlug(String slug) {
            this.slug = slug;
        }

        public void setImage_url(String image_url) {
            this.image_url = image_url;
        }

        public void setLanguages(List<LanguageModel> languages) {
            this.languages = languages;
        }
    }

    /**
     * One practice location: name, uid, latitude, longitude, distance, address, phones, insurance
     * uids and languages. Only distance is read elsewhere in this file, by compareTo.
     */
    public class PracticeModel {
        private String name;
        private String uid;
        /**
         * Coordinates and distance are primitive doubles, so an unset value reads 0.0 rather than
         * null and cannot be told apart from a real zero.
         */
        private double lat;
        private double lon;
        /**
         * Feeds compareTo: a practice at 0.0 sorts ahead of every doctor with a positive distance.
         */
        private double distance;
        /**
         * Kept as a String, not a boolean, so callers compare its text themselves.
         */
        private String within_search_area;
        private VisitorAddressModel visit_address;
        private List<PhoneModel> phones;
        private List<String> insurance_uids;
        private List<LanguageModel> languages;

        public String getName() {
            return name;
        }

        public String getUid() {
            return uid;
        }

        public double getLat() {
            return lat;
        }

        public double getLon() {
            return lon;
        }

        public double getDistance() {
            return distance;
        }

        public String getWithin_search_area() {
            return within_search_area;
        }

        public VisitorAddressModel getVisit_address() {
            return visit_address;
        }

        public List<PhoneModel> getPhones() {
            return phones;
        }

        public List<String> getInsurance_uids() {
            return insurance_uids;
        }

        public List<LanguageModel> getLanguages() {
            return languages;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setLat(double lat) {
            this.lat = lat;
        }

        public void setLon(double lon) {
            this.lon = lon;
        }

        public void setDistance(double distance) {
            this.distance = distance;
        }

        public void setWithin_search_area(String within_search_area) {
            this.within_search_area = within_search_area;
        }

        public void setVisit_address(VisitorAddressModel visit_address) {
            this.visit_address = visit_address;
        }

        public void setPhones(List<PhoneModel> phones) {
            this.phones = phones;
        }

        public void setInsurance_uids(List<String> insurance_uids) {
            this.insurance_uids = insurance_uids;
        }

        public void setLanguages(List<LanguageModel> languages) {
            this.languages = languages;
        }
    }

    /**
     * One rating source for a doctor: an active flag, four image URLs, provider name, uid and URL,
     * a numeric rating and a review count.
     */
    public class RatingModel {
        private String active;
        private String image_url_large;
        private String image_url_large_2x;
        private String image_url_small;
        private String image_url_small_2x;
        private String provider;
        private String provider_uid;
        private String provider_url;
        /**
         * rating is a primitive float, so an unset rating reads 0.0; review_count and active are
         * Strings and need parsing before any arithmetic or boolean test.
         */
        private float rating;
        private String review_count;

        public String getActive() {
            return active;
        }

        public String getImage_url_large() {
            return image_url_large;
        }

        public String getImage_url_large_2x() {
            return image_url_large_2x;
        }

        public String getImage_url_small() {
            return image_url_small;
        }

        public String getImage_url_small_2x() {
            return image_url_small_2x;
        }

        public String getProvider() {
            return provider;
        }

        public String getProvider_uid() {
            return provider_uid;
        }

        public String getProvider_url() {
            return provider_url;
        }

        public float getRating() {
            return rating;
        }

        public String getReview_count() {
            return review_count;
        }

        public void setActive(String active) {
            this.active = active;
        }

        public void setImage_url_large(String image_url_large) {
            this.image_url_large = image_url_large;
        }

        public void setImage_url_large_2x(String image_url_large_2x) {
            this.image_url_large_2x = image_url_large_2x;
        }

        public void setImage_url_small(String image_url_small) {
            this.image_url_small = image_url_small;
        }

        public void setImage_url_small_2x(String image_url_small_2x) {
            this.image_url_small_2x = image_url_small_2x;
        }

        public void setProvider(String provider) {
            this.provider = provider;
        }

        public void setProvider_uid(String provider_uid) {
            this.provider_uid = provider_uid;
        }

        public void setProvider_url(String provider_url) {
            this.provider_url = provider_url;
        }

        public void setRating(float rating) {
            this.rating = rating;
        }

        public void setReview_count(String review_count) {
            this.review_count = review_count;
        }
    }

    /**
     * A specialty entry with name, category, description and uid; actors and actor are two
     * separate String fields, each set and read on its own.
     */
    public class SpecialitiesModel {

        private String name;
        private String actors;
        private String category;
        private String actor;
        private String description;
        private String uid;

        public String getName() {
            return name;
        }

        public String getActors() {
            return actors;
        }

        public String getCategory() {
            return category;
        }

        public String getActor() {
            return actor;
        }

        public String getDescription() {
            return description;
        }

        public String getUid() {
            return uid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setActors(String actors) {
            this.actors = actors;
        }

        public void setCategory(String category) {
            this.category = category;
        }

        public void setActor(String actor) {
            this.actor = actor;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }
    }

    /**
     * Declares no fields or methods, so an instance holds no data.
     */
    public class IgnoredParameters {


    }


}
