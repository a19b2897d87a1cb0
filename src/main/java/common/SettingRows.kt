package common

/** The settings row builder, under the package some settings files import it from. */
typealias SettingRows = dev.prilaria.tv.settings.SettingRows
