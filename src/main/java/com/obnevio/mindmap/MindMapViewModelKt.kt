package com.obnevio.mindmap
