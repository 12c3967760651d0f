<table border="1">
<tr><th>盒号</th><th>件数</th><th>页数</th></tr>
<#list DATALIST as d>
<tr><td>${d.BOX_MUN!}</td><td>${d.COUNT_DA_NUM!}</td><td>${d.COUNT_YESHU!}</td></tr>
</#list>
</table>
