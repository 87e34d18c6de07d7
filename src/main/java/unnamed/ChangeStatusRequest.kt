/*
 * Calls setStatusOff with mins when checked is false, otherwise setStatusOn, returning its Int.
 */
package unnamed

suspend fun MainViewModel.changeStatusRequest(checked: Boolean, mins: Int): Int{
    return if(!checked){
        model().setStatusOff(mins)
    }else{
        model().setStatusOn()
    }
}
