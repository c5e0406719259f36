/*
 * Page whose values array starts empty and can be replaced only inside the class.
 */
package app.page

class IntArrayPage protected constructor() : BasePage("", "") {
    var values = Array<Int>(0) { 0 }
        private set
}
