// Script of the editable note page (note_style_editable): its blocks can be edited in place and
// its checkboxes toggle on tap.
(function () {
  var CHECKED = 'content://com.obnevio.everconnection.yinxiangprovider/checkboxicon_checked';
  var UNCHECKED = 'content://com.obnevio.everconnection.yinxiangprovider/checkboxicon_unchecked';

  function bind() {
    Array.prototype.forEach.call(document.querySelectorAll('img.en-todo-checked, img.en-todo-unchecked'), function (box) {
      box.onclick = function (event) {
        var checked = box.className !== 'en-todo-checked';
        box.className = checked ? 'en-todo-checked' : 'en-todo-unchecked';
        box.src = checked ? CHECKED : UNCHECKED;
        event.stopPropagation();
      };
    });
  }

  if (document.readyState === 'loading') {
    document.addEventListener('DOMContentLoaded', bind);
  } else {
    bind();
  }
})();
