<table border="1">
<tr><th>案卷题名</th><th>件数</th><th>页数</th></tr>
<#list DATALIST as d>
<tr><td>${d.JUAN_TITLE!}</td><td>${d.COUNT_JIAN_HAO!}</td><td>${d.COUNT_YE_SHU!}</td></tr>
</#list>
</table>
