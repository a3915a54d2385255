/*
 * Gathers thirty optional playback metadata values as flat string fields and, on build(), splits
 * them into user, video and custom groups wrapped in one PlaybackMetadata. Each setter stores one
 * value and returns the builder for chaining, so a repeated call keeps the last value. build()
 * delegates to buildUser(), buildVideo() and buildCustom(), each of which copies ten fields into
 * its own model object. Every field therefore lands in exactly one group.
 */
package com.solrirel.lighthouse.kmm.builder

import com.solrirel.lighthouse.kmm.model.PlaybackCustomMetadata
import com.solrirel.lighthouse.kmm.model.PlaybackMetadata
import com.solrirel.lighthouse.kmm.model.PlaybackUserMetadata
import com.solrirel.lighthouse.kmm.model.PlaybackVideoMetadata

class PlaybackMetadataBuilder {
    /**
     * Every field starts null and is sent as null if its setter is never called. Setters accept
     * only a non-null String, so a value cannot be cleared once set. All values, including age,
     * lat, long, duration and rating, stay raw strings with no parsing or format check.
     */
    internal var accountCreationDate: String? = null
    internal var age: String? = null
    internal var city: String? = null
    internal var country: String? = null
    internal var duration: String? = null
    internal var episode: String? = null
    internal var gender: String? = null
    internal var genres: String? = null
    internal var lat: String? = null
    internal var long: String? = null
    internal var nationality: String? = null
    internal var publishedDate: String? = null
    internal var rating: String? = null
    internal var season: String? = null
    internal var seriesId: String? = null
    internal var seriesTitle: String? = null
    internal var subEpisode: String? = null
    internal var subscriptionPlan: String? = null
    /**
     * Separate from the userId held by LighthouseNativeSDKConfigBuilder; setting one does not set
     * the other.
     */
    internal var userId: String? = null
    internal var videoTitle: String? = null

    /**
     * d1 to d10 are free-form slots copied one-to-one into PlaybackCustomMetadata, with nothing in
     * this builder interpreting them.
     */
    internal var d1: String? = null
    internal var d2: String? = null
    internal var d3: String? = null
    internal var d4: String? = null
    internal var d5: String? = null
    internal var d6: String? = null
    internal var d7: String? = null
    internal var d8: String? = null
    internal var d9: String? = null
    internal var d10: String? = null

    /**
     * Each function shares its name with a property. Inside apply the assignment targets that
     * property, and apply returns the builder so the calls can chain.
     */
    fun accountCreationDate(value: String) = apply { accountCreationDate = value };
    fun age(value: String) = apply { age = value };
    fun city(value: String) = apply { city = value };
    fun country(value: String) = apply { country = value };
    fun duration(value: String) = apply { duration = value };
    fun episode(value: String) = apply { episode = value };
    fun gender(value: String) = apply { gender = value };
    fun genres(value: String) = apply { genres = value };
    fun lat(value: String) = apply { lat = value };
    fun long(value: String) = apply { long = value };
    fun nationality(value: String) = apply { nationality = value };
    fun publishedDate(value: String) = apply { publishedDate = value };
    fun rating(value: String) = apply { rating = value };
    fun season(value: String) = apply { season = value };
    fun seriesId(value: String) = apply { seriesId = value };
    fun seriesTitle(value: String) = apply { seriesTitle = value };
    fun subEpisode(value: String) = apply { subEpisode = value };
    fun subscriptionPlan(value: String) = apply { subscriptionPlan = value };
    fun userId(value: String) = apply { userId = value };
    fun videoTitle(value: String) = apply { videoTitle = value };

    fun d1(value: String) = apply { d1 = value };
    fun d2(value: String) = apply { d2 = value };
    fun d3(value: String) = apply { d3 = value };
    fun d4(value: String) = apply { d4 = value };
    fun d5(value: String) = apply { d5 = value };
    fun d6(value: String) = apply { d6 = value };
    fun d7(value: String) = apply { d7 = value };
    fun d8(value: String) = apply { d8 = value };
    fun d9(value: String) = apply { d9 = value };
    fun d10(value: String) = apply { d10 = value };

    /**
     * Copies only the ten user-related fields. Video and custom fields are left to buildVideo()
     * and buildCustom().
     */
    internal fun buildUser(): PlaybackUserMetadata {
        return PlaybackUserMetadata(
            accountCreationDate = this.accountCreationDate,
            age = this.age,
            city = this.city,
            country = this.country,
            gender = this.gender,
            lat = this.lat,
            long = this.long,
            nationality = this.nationality,
            subscriptionPlan = this.subscriptionPlan,
            userId = this.userId
        )
    }

    /**
     * Copies the ten video fields without checking that the series and episode values agree with
     * each other. For example, an episode set without a season is passed on as given.
     */
    internal fun buildVideo(): PlaybackVideoMetadata {
        return PlaybackVideoMetadata(
            duration = this.duration,
            episode = this.episode,
            genres = this.genres,
            publishedDate = this.publishedDate,
            rating = this.rating,
            season = this.season,
            seriesId = this.seriesId,
            seriesTitle = this.seriesTitle,
            subEpisode = this.subEpisode,
            videoTitle = this.videoTitle
        )
    }

    /**
     * Copies d1 to d10 in order into PlaybackCustomMetadata, with unset slots staying null.
     */
    internal fun buildCustom(): PlaybackCustomMetadata {
        return PlaybackCustomMetadata(
            d1 = this.d1,
            d2 = this.d2,
            d3 = this.d3,
            d4 = this.d4,
            d5 = this.d5,
            d6 = this.d6,
            d7 = this.d7,
            d8 = this.d8,
            d9 = this.d9,
            d10 = this.d10
        )
    }

    /**
     * Calls the three group builders on the current field values, so each build() returns a new
     * PlaybackMetadata and the builder can be changed and built again. The result can be passed to
     * playbackMetaData() on LighthouseNativeSDKConfigBuilder.
     */
    fun build(): PlaybackMetadata {
        val user = this.buildUser()
        val video = this.buildVideo()
        val custom = this.buildCustom()

        return PlaybackMetadata(
            playbackCustomMetadata = custom,
            playbackUserMetadata = user,
            playbackVideoMetadata = video
        )
    }
}
