<script type='text/javascript'>function imgs(){return document.getElementsByTagName('img');}</script>
