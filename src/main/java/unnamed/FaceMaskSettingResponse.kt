package unnamed

/** The mask-face setting the server returns is the one the app keeps. */
typealias FaceMaskSettingResponse = ApiModels.MaskFaceSetting
