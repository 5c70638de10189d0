package com.obnevio.supernote.note.dialogs
