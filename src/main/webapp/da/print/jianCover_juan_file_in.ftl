<table border="1">
<tr><th>全宗名称</th><th>年度</th><th>保管期限</th><th>档号</th><th>案卷题名</th><th>密级</th></tr>
<#list DATALIST as d>
<tr><td>${d.FONDS_NAME!}</td><td>${d.DA_YEAR!}</td><td>${d.DA_TERM!}</td><td>${d.DA_CODE!}</td><td>${d.TITLE!}</td><td>${d.SECRET!}</td></tr>
</#list>
</table>
