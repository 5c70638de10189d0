/*
 * Holds a profile color theme that can be passed in Intents and Bundles through the
 * Parcelize-generated Parcelable. The defaults give theme 1, with each color stored as a hex
 * string for callers to parse.
 */
package com.obnevio.everconnection.profile

import android.os.Parcelable
import androidx.annotation.Keep
import kotlinx.android.parcel.Parcelize

@Keep
@Parcelize
data class ColorTheme(
    val themeId: Int = 1,
    val bgGradientStartColor: String = "0xFF60BFBE",
    val bgGradientEndColor: String = "0xFF7DF6EC",
    val bgBottomBannerColor: String = "0xFF4DA6A0",
    val avatarBgColor: String = "0xFFD7FFF6",
    val avatarTextColor: String = "0xFF61CEC8",
    val homeButtonBgStartColor: String = "0xFF5AFFDE",
    val homeButtonBgEndColor: String = "0xFF589DDB",
    val homeButtonShadowColor: String = "0x9963BCD8",
) : Parcelable
