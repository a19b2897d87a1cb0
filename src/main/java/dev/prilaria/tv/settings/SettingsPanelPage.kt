package dev.prilaria.tv.settings

/** The page TaskDispatcher kind 23 opens from settings: the only argument-free page settings push is the licences list. */
typealias SettingsPanelPage = LicensesPage
