package com.zenvato.wifime

/**
 * Writes the "disable_end_users" script (it is "add" or "set numbers=disable_end_users"), then
 * schedules it. The script disables each enabled hotspot user whose first-use date, which the
 * profile's on-login script stamps into comment, lies at least the validity days (the number
 * before "@" in email) before today. The source holds no double quote, because the API call
 * quotes it.
 */
class AddScriptHotspotCallback(val options: ViewDataProfile) : (String) -> Unit {
    override fun invoke(it: String) {
        val source = "{:local m janfebmaraprmayjunjulaugsepoctnovdec;" +
                ":local c [:toarray (0,31,59,90,120,151,181,212,243,273,304,334)];" +
                ":local t [/system clock get date];" +
                ":local n ([:tonum [:pick \$t 7 11]]*365+[:pick \$c ([:find \$m [:pick \$t 0 3]]/3)]+[:tonum [:pick \$t 4 6]]);" +
                ":foreach u in=[/ip hotspot user find where disabled=no] do={" +
                ":local d [/ip hotspot user get \$u comment];:local e [/ip hotspot user get \$u email];" +
                ":if ([:len \$d]=11 && [:len [:find \$e @]]>0) do={" +
                ":local s ([:tonum [:pick \$d 7 11]]*365+[:pick \$c ([:find \$m [:pick \$d 0 3]]/3)]+[:tonum [:pick \$d 4 6]]);" +
                ":if ((\$n-\$s)>=[:tonum [:pick \$e 0 [:find \$e @]]]) do={/ip hotspot user disable \$u}}}}"
        val command = "/system/script/$it name=disable_end_users owner=${options.adminSystem} source=\"$source\""
        object : dataUserMikrotik.anyValue(options.Account, command) {
            override fun onPostExecute(result: Boolean?) {
                super.onPostExecute(result)
                if (result != null) {
                    options.addSchedulerHotspot()
                }
            }
        }.execute()
    }
}
