<table border="1">
<tr><th>件号</th><th>档号</th><th>责任者</th><th>文号</th><th>题名</th><th>日期</th><th>页数</th><th>密级</th></tr>
<#list DATALIST as d>
<tr><td>${d.DA_NUM!}</td><td>${d.DA_CODE!}</td><td>${d.DUTY!}</td><td>${d.GW_CODE!}</td><td>${d.TITLE!}</td><td>${d.GW_DATE!}</td><td>${d.PAGE_COUNT!}</td><td>${d.SECRET!}</td></tr>
</#list>
</table>
