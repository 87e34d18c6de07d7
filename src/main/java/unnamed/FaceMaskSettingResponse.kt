package unnamed

class FaceMaskSettingResponse
