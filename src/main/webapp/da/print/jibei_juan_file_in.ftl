<table border="1">
<tr><th>案卷题名</th><th>年度</th><th>全宗名称</th><th>密级</th><th>保管期限</th></tr>
<#list DATALIST as d>
<tr><td>${d.TITLE!}</td><td>${d.DA_YEAR!}</td><td>${d.FONDS_NAME!}</td><td>${d.SECRET!}</td><td>${d.DA_TERM!}</td></tr>
</#list>
</table>
