/*
 * Closed set of three install outcomes: one wraps a ParsingResult, and two are data-free
 * singletons.
 */
package com.oplus.appdetail.modelv2.parsing.reository

import app.installer.ParsingResult

sealed class InstallAction {
    class ParsedAction(val parsingResult: ParsingResult) : InstallAction()
    object NoOpAction : InstallAction()
    object Show32BitAction : InstallAction()
}
