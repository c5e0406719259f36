package com.oplus.appdetail.model.external

object InstalledJumpTargetI6 : ModuleTag(moduleValue = "1009", locationValue = "I6")
